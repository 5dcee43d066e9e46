package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 视频课程数据
 */
public class VideoBean extends BaseResponse {
}
