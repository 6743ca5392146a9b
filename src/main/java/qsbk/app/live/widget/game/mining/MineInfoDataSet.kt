/*
 * Holds the mine entries as wrappers tagged with their index and tracks which one is selected,
 * keeping each isSelect flag and currentSelect in step. The constructor wraps the entries without
 * selecting any, setData rebuilds the list with one selection, and select moves the selection.
 */
package qsbk.app.live.widget.game.mining

class MineInfoDataSet(mineInfoList: List<MiningConfig.MineInfo>? = null) {

    val dataList = arrayListOf<MineInfoWrapper>()

    /**
     * 当前所选
     */
    var currentSelect: MineInfoWrapper? = null

    init {
        if (null != mineInfoList) {
            dataList.addAll(mineInfoList.mapIndexed { index, temp ->
                MineInfoWrapper(temp, index)
            })
        }
    }

    /**
     * 设置数据
     */
    fun setData(mineInfoList: List<MiningConfig.MineInfo>?, selectIndex: Int = 0) {
        // currentSelect is reset, so if selectIndex matches no item it stays null.
        dataList.clear()
        currentSelect = null
        mineInfoList?.forEachIndexed { index, temp ->
            val wrapper = MineInfoWrapper(temp, index)
            if (index == selectIndex) {
                wrapper.isSelect = true
                currentSelect = wrapper
            }
            dataList.add(wrapper)
        }
    }

    /**
     * 选中位置
     */
    fun select(index: Int) {
        // An out-of-range index leaves the current selection and all flags unchanged.
        dataList.getOrNull(index)?.run {
            currentSelect?.isSelect = false
            this.isSelect = true
            currentSelect = this
        }
    }
}
