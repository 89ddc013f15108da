package com.brinedor.ablum.albumpage;

/**
 * Facebook 分享帮助类（ShareActivity 只声明了这一类型的字段，分享经由 InstaPageFacebook）
 */
public class FaceBookShareHelpr {
}
