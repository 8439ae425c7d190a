/*
 * Holds no state or behaviour; MapFragment obtains an instance through ViewModelProviders.
 */
package cn.qy.wyb.ui.map;

import androidx.lifecycle.ViewModel;

public class MapViewModel extends ViewModel {

    public MapViewModel() {
    }

}
