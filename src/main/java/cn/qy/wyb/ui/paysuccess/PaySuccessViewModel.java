/*
 * Empty view model that holds no state and exposes no data.
 */
package cn.qy.wyb.ui.paysuccess;

import androidx.lifecycle.ViewModel;

public class PaySuccessViewModel extends ViewModel {

}
