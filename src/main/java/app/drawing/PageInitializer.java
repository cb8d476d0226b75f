package app.drawing;

import net.soldavia.scribmasterlib.page.PageContainer;

/**
 * Initializes a page container after a page has been read.
 *
 */
public interface PageInitializer {

    /**
     * Runs after reading a page.
     *
     * @param path Path of the page.
     * @param pageContainer Page container to initialize.
     */
    public void init(String path, PageContainer pageContainer);
}
