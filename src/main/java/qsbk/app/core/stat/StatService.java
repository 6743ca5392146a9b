package qsbk.app.core.stat;

/**
 * 统计服务。
 */

public interface StatService extends StatUiService, StatEventService {
}
