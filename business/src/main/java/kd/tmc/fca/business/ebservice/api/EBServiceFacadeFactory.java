/*
 * Returns a new EBServiceFacadeImpl on every call; nothing is cached between callers.
 */
package kd.tmc.fca.business.ebservice.api;

public class EBServiceFacadeFactory {

	public static IEBServiceFacade getBankService() {
		return new EBServiceFacadeImpl();
	}
}
