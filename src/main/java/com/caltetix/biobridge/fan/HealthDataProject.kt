/*
 * Fixed catalogue of the grid metrics, each constant carrying four resource ids; the eight real
 * metrics differ in title, icon and description and share one remark string.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.R

/**
 * The metric tiles of the "my data" grid (HealthDataV2Activity), each with its title, icon and the
 * description and remark that HealthDataTermAnalysisActivity explains it with. EMPTY pads the grid
 * and has none of them.
 */
enum class HealthDataProject(
        val titleResourceId: Int,
        val iconResourceId: Int,
        val descResourceId: Int,
        val descRemarkRsourceId: Int
) {
    /**
     * values() and ordinal follow this declaration order, so moving an entry changes both.
     */
    NEI_FEN_MI(R.string.health_project_nei_fen_mi, R.drawable.ic_health_nei_fen_mi, R.string.health_project_nei_fen_mi_desc, R.string.health_project_remark),
    ZI_LV_SHEN_JING(R.string.health_project_zi_lv_shen_jing, R.drawable.ic_health_zi_lv_shen_jing, R.string.health_project_zi_lv_shen_jing_desc, R.string.health_project_remark),
    LI_XIAN_TI(R.string.health_project_li_xian_ti, R.drawable.ic_health_li_xian_ti, R.string.health_project_li_xian_ti_desc, R.string.health_project_remark),
    ATP(R.string.health_project_atp, R.drawable.ic_health_atp, R.string.health_project_atp_desc, R.string.health_project_remark),
    XUE_ZHI_SHU(R.string.health_project_xue_zhi_shu, R.drawable.ic_health_xue_zhi_shu, R.string.health_project_xue_zhi_shu_desc, R.string.health_project_remark),
    QI_ZHI_SHU(R.string.health_project_qi_zhi_shu, R.drawable.ic_health_qi_zhi_shu, R.string.health_project_qi_zhi_shu_desc, R.string.health_project_remark),
    XI_BAO_JIU_JIE(R.string.health_project_xi_bao_jiu_jie, R.drawable.ic_health_xi_bao_jiu_jie, R.string.health_project_xi_bao_jiu_jie_desc, R.string.health_project_remark),
    MIAN_YI_LI(R.string.health_project_mian_yi_li, R.drawable.ic_health_mian_yi_li, R.string.health_project_mian_yi_li_desc, R.string.health_project_remark),
    /**
     * The zero ids are no resources: getSpannableContent returns empty for EMPTY before any string
     * lookup, and the binder passes icon id 0, which draws no icon.
     */
    EMPTY(0, 0, 0, 0)
}
