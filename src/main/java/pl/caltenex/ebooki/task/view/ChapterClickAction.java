package pl.caltenex.ebooki.task.view;

/**
 * Values of the manifest's onChapterClick setting. "page" makes a tap on a chapter open its page;
 * without the setting the tap only scrolls the thumbnails to it.
 */
public enum ChapterClickAction {
	page
}
