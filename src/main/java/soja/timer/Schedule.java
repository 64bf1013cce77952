package soja.timer;

import java.util.Date;

/**
 * 调度计划接口
 * 
 * 实现类需要一个 public (Map) 构造函数, 由 SojaTimerManager 按配置产生
 */
public interface Schedule {

	/**
	 * 取得下一次计划执行时间
	 * 
	 * @return 下一次计划执行时间, null 表示不再执行
	 */
	public Date next();
}
