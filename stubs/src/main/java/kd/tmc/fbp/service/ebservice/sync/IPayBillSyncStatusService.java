// Stand-in for the host platform (fbp): syncs a pay bill with the payment status the bank reported.
package kd.tmc.fbp.service.ebservice.sync;

import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;

public interface IPayBillSyncStatusService {

    SyncStatusResult syncStatus(SyncStatusInfo syncStatusInfo);
}
