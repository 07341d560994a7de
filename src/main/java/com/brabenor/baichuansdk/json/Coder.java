package com.brabenor.baichuansdk.json;

/**
 * 编解码
 * @param <I> 目标对象
 * @param <C> 自定义参数
 * @param <O> 转码的源对象
 */
public interface Coder<I, C, O> {
	
	/**
	 *解码方法
	 */
	I decode(O input, C params);
	
	/**
	 * 编码
	 */
	O encode(I input, C params);
}
