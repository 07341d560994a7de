package com.brabenor.baichuansdk.data;

/**
 * Called once per chunk read. Only IOUtils.read stops early when this returns false; toBytes
 * ignores the result.
 */
public interface IOCallback {

	/**
	 * 根据读取的数据执行处理，若返回false，强制结束读取流程
	 * @param buffer 读取的数据流，其长度可能小于buffer.length，所以用len来指定其数据长度
	 * @param len 数据流的长度
	 * @param total 当前一共读取的数据长度
	 * @return false代表需要中断读取
	 */
	boolean doInIO(byte[] buffer, int len, int total);
}
