/*
 * A single message value that ConnectionViewModel posts error text to, for display.
 */
package cn.renridex.voice.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToastViewModel extends ViewModel {
    public final MutableLiveData<String> message = new MutableLiveData<>();
}
