package path.util;

import org.apache.log4j.Logger;

public class Assert {

	private static final Logger logger = Logger.getLogger(Assert.class);

	/**
	 * 条件判断，当条件为false时,记录错误日志
	 * @param  condition 条件
	 * @param  fmt      错误日志内容格式
	 * @param  args     格式化参数
	 */
	public static void checkArgument(boolean condition, String fmt, Object... args) {
		if (!condition) {
			// Only logs the message; execution continues and no exception is thrown when the
			// condition is false.
			logger.error(String.format(fmt, args));
		}
	}

}
