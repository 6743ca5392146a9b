package qsbk.app.live.widget.game.mining

/**
 * 矿藏数据
 */
class MineInfoWrapper(target: MiningConfig.MineInfo, val index: Int) : SelectWrapper<MiningConfig.MineInfo>(target)
