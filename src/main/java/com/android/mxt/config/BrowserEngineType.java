package com.android.mxt.config;

/**
 * Search engines of the browser: getHost() is the home page, getSearch() the prefix the encoded
 * query is appended to.
 */
public enum BrowserEngineType {

  MENU_100(100,"百度","https://www.baidu.com/","https://www.baidu.com/s?wd="),
  MENU_101(101,"Google","https://www.google.com/","https://www.google.com/search?q="),
  MENU_102(102,"YouTube","https://www.youtube.com/","https://www.youtube.com/results?search_query="),
  MENU_103(103,"Google Scholar","https://scholar.google.com/","https://scholar.google.com/scholar?q="),
  MENU_104(104,"DuckDuckGo","https://duckduckgo.com/","https://duckduckgo.com/?q="),
  MENU_105(105,"Bing","https://www.bing.com/","https://www.bing.com/search?q=");

  private int type;
  private String name;
  private String host;
  private String search;

  BrowserEngineType(int type, String name, String host, String search){
    this.type = type;
    this.name = name;
    this.host = host;
    this.search = search;
  }

  /**
   * A stored id without a constant falls back to MENU_100.
   */
  public static BrowserEngineType parseSizeEnum(int code) {
    for (BrowserEngineType value : BrowserEngineType.values())
      if (value.getType() == code)
        return value;
    return MENU_100;
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getHost() {
    return host;
  }

  public String getSearch() {
    return search;
  }
}
