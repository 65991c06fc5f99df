package pl.caltenex.ebooki;

import java.util.List;

/**
 * Object containing the page data.
 */
public final class PageData {

	/** Page ID. */
	private String pageId;
	/** Page type. */
	private String type;
	/** List of frames. */
	private List frameList;
	/** Icon entry. */
	private IconEntry icon;
	/** List of contents. */
	private List contentList;

	/**
	 * Constructor.
	 * 
	 * @param pageId Page ID
	 * @param type Page type
	 * @param frameList List of frames
	 * @param icon Icon entry
	 * @param contentList List of contents
	 */
	public PageData(String pageId, String type, List frameList, IconEntry icon, List contentList) {
		// Logs every argument on construction; a null frame list is logged with length 0 instead
		// of failing, so null lists are accepted.
		BookUtils.log("PageActivity id:" + pageId + " type:" + type + " framelist:" + frameList + " frameList.length:" + (frameList != null ? frameList.size() : 0) + " icon:" + icon + " contentList:" + contentList);
	
		this.pageId = pageId;
		this.type = type;
		// Lists are kept by reference and the getters return the same objects, so later changes by
		// a caller show through this object.
		this.frameList = frameList;
		this.icon = icon;
		this.contentList = contentList;
	}

	/**
	 * Returns type.
	 * 
	 * @return Type
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Returns page frame list.
	 * 
	 * @return Frame list
	 */
	public final List getFrameList() {
		return frameList;
	}

	/**
	 * Returns contents list.
	 * 
	 * @return Contents list
	 */
	public final List getContentList() {
		return contentList;
	}

		
}
