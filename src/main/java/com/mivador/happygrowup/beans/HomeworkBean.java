package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

/**
 * 上传作业结果
 */
public class HomeworkBean extends BaseResponse {
}
