/*
 * Fixes the encoded side of Coder to String and adds getJs conversions that take a single object,
 * a string, a collection or a map, returning Object except for strings.
 */
package com.brabenor.baichuansdk.json;

import java.util.Collection;
import java.util.Map;

/**
 * 
 *动态脚本语言的js解码器
 * @param <I> 目标对象
 * @param <C> 自定义参数
 */
public interface StringCoder<I, C> extends Coder<I, C, String> {
	
	
    /**
     *解码
     */
    I decode(String input, C params);
    
    /**
     *  编码
     */
    String encode(I input, C params);
    
    Object getJsValue(Object object);
    
    Object getJsObject(Object obj);
    
    String getJsString(Object str);
    
    Object getJsCollection(Collection<?> collection);
    
    /**
     * Only maps keyed by String are accepted.
     */
    Object getJsMap(Map<String, ?> map);
}
