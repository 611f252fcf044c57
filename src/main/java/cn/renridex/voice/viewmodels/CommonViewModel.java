/*
 * Holds three observable values: streaming state, organisation name and device info. Each starts
 * as null until a value is posted.
 */
package cn.renridex.voice.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CommonViewModel extends ViewModel {
    public MutableLiveData<Boolean> isLiveOn = new MutableLiveData<>();//是否正在推流
    public MutableLiveData<String> orgName = new MutableLiveData<>();//组织名称
    public MutableLiveData<String> deviceInfo = new MutableLiveData<>();//设备信息
}
