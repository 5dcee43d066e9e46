package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 学习时间
 */
public class StudyTimeBean extends BaseResponse {
}
