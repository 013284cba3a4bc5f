package com.briveno.calendar.protocol.annotion;

import com.briveno.calendar.protocol.ResponseString;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求后台的URL拼接 global/module/action
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestAttribute {
    /**
     * @return url 的 global/             （ 默认为api ）
     */
    public String global() default "api";

    /**
     * @return url global/module/
     */
    public String module();

    /**
     * @return url global/module/action
     */
    public String action();

    /**
     * @return 输出时指定解析者
     */
    public Class<? extends ResponseString.ResPackage> parser() default ResponseString.ResPackage.class;

}
