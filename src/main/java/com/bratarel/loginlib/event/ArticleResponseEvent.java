package com.bratarel.loginlib.event;

/**
 * Answer to an ArticleRequestEvent: statusCode 200 with the article's HTML content, or the
 * status of the failed call (0 when the server was not reached) and no content.
 */
public class ArticleResponseEvent {
    public String key;
    public int statusCode;
    public String content;

    public ArticleResponseEvent(String key, int statusCode, String content) {
        this.key = key;
        this.statusCode = statusCode;
        this.content = content;
    }
}
