package com.renladex.bike.api.renum;

import java.io.Serializable;

public enum  OrderStatus implements Serializable{
    Pending,//：订单创建。
    Confirmed,//：预定。
    Cancelled,// 正常取消
    /**
     * Enums serialize by constant name, so renaming one breaks stored or passed values.
     */
    Completed,//：订单已经完成。
    ExceptionCancelled,///：异常取消。
}
