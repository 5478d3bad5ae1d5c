package com.jalvofen.health.user.api;

/**
 * Description:阿里对象存储资源 API
 */
public class IOss {

    /*
     * 获取oss上传图片的token
     */
    public static final String API_OSS_TOKEN_GET = "/oss/token/get";
}
