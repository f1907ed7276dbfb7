/*
 * Abstract base that requires a list of V2PdfFile; V2Book supplies it by returning its files
 * field.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public abstract class V2BaseBook {

    public abstract List<V2PdfFile> getV2Files();
}
