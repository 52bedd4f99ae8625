/*
 * Pairs three asset root paths with page filenames for the help, important-information and
 * terms-of-use pages. Each root ends in a slash, so a page name is appended directly. For example,
 * HELP_ROOT_PATH + HELP_PAGE_1 addresses help/page1.html under the app's asset folder.
 */
package com.cyvoria.lightning.app.configs;

/**
 * Asset paths and filenames of the help, important-information and terms-of-use pages
 * 
 */
public final class ConstantAssets {
	
	/**
	 * The help set is one unnumbered page plus pages 1 to 4.
	 */
	public static final String HELP_ROOT_PATH = "file:///android_asset/help/";
	public static final String HELP_PAGE = "newpage.html";
	public static final String HELP_PAGE_1 = "page1.html";
	public static final String HELP_PAGE_2 = "page2.html";
	public static final String HELP_PAGE_3 = "page3.html";
	public static final String HELP_PAGE_4 = "page4.html";
	
	public static final String IMPORTANT_ROOT_PATH = "file:///android_asset/importantinfor/";
	public static final String IMPORTANT_PAGE_1 = "important_1.html";
	public static final String IMPORTANT_PAGE_2 = "important_2.html";
	public static final String IMPORTANT_PAGE_3 = "important_3.html";
	public static final String IMPORTANT_PAGE_4 = "important_4.html";
	
	
	/**
	 * The terms of use run to seven pages, numbered 1 to 7. A new page needs both a constant here
	 * and a file of that name in termofuse/.
	 */
	public static final String TERM_ROOT_PATH = "file:///android_asset/termofuse/";
	public static final String TERM_PAGE_1 = "term_page_1.html";
	public static final String TERM_PAGE_2 = "term_page_2.html";
	public static final String TERM_PAGE_3 = "term_page_3.html";
	public static final String TERM_PAGE_4 = "term_page_4.html";
	public static final String TERM_PAGE_5 = "term_page_5.html";
	public static final String TERM_PAGE_6 = "term_page_6.html";
	public static final String TERM_PAGE_7 = "term_page_7.html";
	

}
