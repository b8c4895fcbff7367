package com.zaltatro.framework.base;

import java.io.Serializable;

/**
 * 可序列化的请求/订单实体
 */
public interface IEntity extends Serializable {
}
