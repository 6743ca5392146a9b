/*
 * Holds noble data and light-up lists keyed by long ids, plus a privilege list.
 */
package qsbk.app.core.model;

import java.util.List;
import java.util.Map;

public class NobleResponse {

    // 贵族数据
    public Map<Long, NobleData> noble_map;
    // 贵族点亮数据
    public Map<Long, List<Long>> noble_light;
    // 贵族特权数据列表
    public List<NoblePrivilege> noble_privilege;
}
