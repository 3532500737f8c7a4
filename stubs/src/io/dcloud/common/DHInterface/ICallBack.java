// Stand-in for DCloud's ICallBack: the result callback of a uni-MP SDK call (code, data).
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object data);
}
