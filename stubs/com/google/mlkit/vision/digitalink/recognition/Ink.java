// Stand-in for ML Kit's digital-ink Ink (not served): strokes made of points.
package com.google.mlkit.vision.digitalink.recognition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Ink {
	private final List<Stroke> strokes;

	private Ink(List<Stroke> strokes) {
		this.strokes = Collections.unmodifiableList(strokes);
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<Stroke> getStrokes() {
		return strokes;
	}

	public static class Builder {
		private final List<Stroke> strokes = new ArrayList<>();

		public Builder addStroke(Stroke stroke) {
			strokes.add(stroke);
			return this;
		}

		public Ink build() {
			return new Ink(new ArrayList<>(strokes));
		}
	}

	public static class Stroke {
		private final List<Point> points;

		private Stroke(List<Point> points) {
			this.points = Collections.unmodifiableList(points);
		}

		public static Builder builder() {
			return new Builder();
		}

		public List<Point> getPoints() {
			return points;
		}

		public static class Builder {
			private final List<Point> points = new ArrayList<>();

			public Builder addPoint(Point point) {
				points.add(point);
				return this;
			}

			public Stroke build() {
				return new Stroke(new ArrayList<>(points));
			}
		}
	}

	public static class Point {
		private final float x;
		private final float y;
		private final long timestamp;

		private Point(float x, float y, long timestamp) {
			this.x = x;
			this.y = y;
			this.timestamp = timestamp;
		}

		public static Point create(float x, float y, long t) {
			return new Point(x, y, t);
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		/**
		 * This is never null here, since each point is built with a time, while in ML Kit a point
		 * created without one gives null.
		 */
		public Long getTimestamp() {
			return timestamp;
		}
	}
}
