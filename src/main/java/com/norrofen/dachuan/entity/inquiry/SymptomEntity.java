/*
 * Empty data bean type that adds no fields to its Bean parent.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

public class SymptomEntity extends Bean {
}
