package net.soldavia.handwrite.widgets;

/**
 * Implemented by hosts whose views refresh to fit their size or show a busy indicator.
 */
public interface AfterSizeUiControl {

        /**
         * refresh some views to fit to view dimensions
         */
        void refreshUiElements();
        void startThrobbler(boolean spinIndeterminate);
        void stopThrobbler();
}
