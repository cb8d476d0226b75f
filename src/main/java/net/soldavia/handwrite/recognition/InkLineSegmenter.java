/*
 * Groups handwriting strokes into text lines by vertical position, and measures the bounding box
 * of a set of strokes. segmentIntoLines takes each stroke's vertical center and height, sorts
 * strokes by center, and starts a new line wherever two neighbouring centers differ by more than a
 * threshold based on the median stroke height. computeRange returns the box as {minX, minY, maxX,
 * maxY}.
 */
package net.soldavia.handwrite.recognition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.soldavia.scribmasterlib.recognition.StrokeToInkAdapter.SamplePoint;
import net.soldavia.scribmasterlib.recognition.StrokeToInkAdapter.Stroke;

class InkLineSegmenter {

	/**
	 * Multiplies the median stroke height to give the gap that separates lines. It is a mutable
	 * static, so a change applies to every later call.
	 */
	static float LINE_BREAK_FACTOR = 1.0f;

	/**
	 * Scans every point of every stroke. With no points the sentinels remain, so the mins stay
	 * Float.MAX_VALUE and the maxes stay -Float.MAX_VALUE.
	 */
	static float[] computeRange(List<Stroke> strokes) {
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Stroke stroke : strokes) {
			for (SamplePoint p : stroke.points) {
				if (p.x < minX)
					minX = p.x;
				if (p.x > maxX)
					maxX = p.x;
				if (p.y < minY)
					minY = p.y;
				if (p.y > maxY)
					maxY = p.y;
			}
		}
		return new float[] { minX, minY, maxX, maxY };
	}

	static List<List<Stroke>> segmentIntoLines(List<Stroke> strokes) {
		// Zero or one stroke yields exactly one line, copied into a new mutable list, with no
		// measuring or sorting.
		if (strokes.size() <= 1) {
			return Collections.singletonList(new ArrayList<>(strokes));
		}

		float[] centerY = new float[strokes.size()];
		float[] heights = new float[strokes.size()];
		for (int i = 0; i < strokes.size(); i++) {
			float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (SamplePoint p : strokes.get(i).points) {
				if (p.y < minY)
					minY = p.y;
				if (p.y > maxY)
					maxY = p.y;
			}
			centerY[i] = (minY + maxY) / 2;
			heights[i] = maxY - minY;
		}

		float[] sortedHeights = heights.clone();
		Arrays.sort(sortedHeights);
		// For an even count this takes the upper of the two middle heights: for sorted heights {5,
		// 10, 30, 40}, index 2 gives 30.
		float median = sortedHeights[sortedHeights.length / 2];
		// The threshold never drops below 20 units. With factor 1, a median of 12 gives 20 and a
		// median of 35 gives 35.
		float threshold = Math.max(median * LINE_BREAK_FACTOR, 20f);

		Integer[] order = new Integer[strokes.size()];
		for (int i = 0; i < strokes.size(); i++)
			order[i] = i;
		// Boxed indices are sorted instead of the strokes, so centerY and heights stay indexed by
		// original position.
		Arrays.sort(order, (a, b) -> Float.compare(centerY[a], centerY[b]));

		// A gap between vertical centers larger than the threshold starts a new line
		List<List<Integer>> groups = new ArrayList<>();
		List<Integer> current = new ArrayList<>();
		current.add(order[0]);
		for (int i = 1; i < strokes.size(); i++) {
			int prevIdx = order[i - 1];
			int currIdx = order[i];
			// Only neighbours in sorted order are compared, so small steps chain together. With
			// threshold 20, centers 10, 25, 40 form one line, while 10, 35 form two.
			if (centerY[currIdx] - centerY[prevIdx] > threshold) {
				groups.add(current);
				current = new ArrayList<>();
			}
			current.add(currIdx);
		}
		groups.add(current);

		List<List<Stroke>> lines = new ArrayList<>();
		for (List<Integer> group : groups) {
			// Restores input order within each line, so strokes reach the recognizer in the order
			// they were given.
			Collections.sort(group);
			List<Stroke> lineStrokes = new ArrayList<>();
			for (int idx : group)
				lineStrokes.add(strokes.get(idx));
			lines.add(lineStrokes);
		}
		return lines;
	}
}
