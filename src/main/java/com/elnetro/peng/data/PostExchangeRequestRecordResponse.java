package com.elnetro.peng.data;

/**
 * 服务器的返回，内容不读取
 */
public class PostExchangeRequestRecordResponse {

}
