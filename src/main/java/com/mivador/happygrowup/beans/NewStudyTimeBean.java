package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 学习时间上报结果
 */
public class NewStudyTimeBean extends BaseResponse {
}
