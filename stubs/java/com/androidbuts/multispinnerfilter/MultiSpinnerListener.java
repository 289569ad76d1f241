// Stand-in for the MultiSpinnerSearch library, which no registry serves: told of the choices after
// the user closes the list.
package com.androidbuts.multispinnerfilter;

import java.util.List;

public interface MultiSpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
