/*
 * Turns a JSON string into an instance of the class given at construction, using fastjson.
 */
package com.mivador.happygrowup.framework.parser;

import com.alibaba.fastjson.JSON;

/**
 * 把接口返回的json解析成对应的bean
 */
public class BaseParser<T> {

    /**
     * Kept because T is erased at runtime and parseObject needs the concrete class.
     */
    private final Class<T> clazz;

    public BaseParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T parse(String json) {
        return JSON.parseObject(json, clazz);
    }
}
