package com.mivador.happygrowup.utils;

/**
 * 用于验证util操作
 */
public class VerifyCheck {

}
