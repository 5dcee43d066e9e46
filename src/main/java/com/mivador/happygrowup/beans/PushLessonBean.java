package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 上传课程结果
 */
public class PushLessonBean extends BaseResponse {
}
