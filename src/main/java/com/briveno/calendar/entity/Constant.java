/*
 * Integer codes for the kind of media file attached to an item, grouped in the nested FILE_TYPE
 * class.
 */
package com.briveno.calendar.entity;

/**
 * Codes 1 to 3 match the PathType values EventEntity tests; 4 means no file.
 */
public class Constant {

    /**
     * 文件的类型
     */
    public static class FILE_TYPE {
        /**
         * 图片文件
         */
        public static final int FILE_TYPE_IMAGE = 0x01;
        /**
         * 音频文件
         */
        public static final int FILE_TYPE_AUDIO = 0x02;
        /**
         * 视频文件
         */
        public static final int FILE_TYPE_VEDIO = 0x03;

        /**
         * 无文件
         */
        public static final int FILE_TYPE_NOTHING = 4;
    }

}
