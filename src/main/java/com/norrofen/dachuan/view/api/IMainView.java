/*
 * View side of the main screen's MVP contract. It receives init and update data, toggles the
 * new-patient and discover red dots, and takes the medicine factory list with its isDow_load flag.
 */
package com.norrofen.dachuan.view.api;

import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.library.base.mvp.view.IBaseView;

import java.util.List;

public interface IMainView extends IBaseView {
    void initUpdate(InitConnectEntity entity);
    void initNewPatientRedot(boolean isVisible);
    void initDiscoverRedot(boolean isVisible);
    void medicineFactoryList(List<MedicineFactoryEntity> factoryEntities, int isDow_load);
}
