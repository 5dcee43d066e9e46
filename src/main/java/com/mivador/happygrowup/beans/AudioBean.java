package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 音频课程数据
 */
public class AudioBean extends BaseResponse {
}
