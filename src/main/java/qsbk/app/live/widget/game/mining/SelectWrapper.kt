/*
 * Wraps a value with a selection flag. equals and hashCode compare only the target, so isSelect
 * and subclass fields are ignored.
 */
package qsbk.app.live.widget.game.mining

/**
 * 可选中包装
 */
open class SelectWrapper<K>(val target: K) {

    /**
     * 是否被选中
     */
    var isSelect = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectWrapper<*>) return false
        return target == other.target
    }

    override fun hashCode(): Int {
        return target.hashCode()
    }
}
