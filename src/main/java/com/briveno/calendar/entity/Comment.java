/*
 * Serializable bean for one user review: id, author nickname, time, excerpt, rating and a link to
 * more reviews, each read and written through a plain accessor with no checks.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 评论信息
 * 
 */
public class Comment implements Serializable {

    private int review_id;// 评论id

    private String user_nickname;// 用户昵称
    /**
     * Kept as a string and never parsed here, so any format the source sends is stored as is.
     */
    private String created_time;// 创建时间
    private String text_excerpt;// 摘要
    /**
     * Float with no range check; it reads 0.0 until set, the same as a real zero rating.
     */
    private float review_rating;
    private String more_reviews_url;

    /**
     * Accessor names keep the snake_case field names, such as getReview_id, so property lookups by
     * name must match that spelling.
     */
    public int getReview_id() {
        return review_id;
    }

    public void setReview_id(int review_id) {
        this.review_id = review_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getText_excerpt() {
        return text_excerpt;
    }

    public void setText_excerpt(String text_excerpt) {
        this.text_excerpt = text_excerpt;
    }

    public float getReview_rating() {
        return review_rating;
    }

    public void setReview_rating(float review_rating) {
        this.review_rating = review_rating;
    }

    public String getMore_reviews_url() {
        return more_reviews_url;
    }

    public void setMore_reviews_url(String more_reviews_url) {
        this.more_reviews_url = more_reviews_url;
    }

}
