package com.bratarel.loginlib.event;

/**
 * Asks the library for the article with this key (e.g. "Terms"); it answers with an
 * ArticleResponseEvent.
 */
public class ArticleRequestEvent {
    public String key;

    public ArticleRequestEvent(String key) {
        this.key = key;
    }
}
