package base.rbt.client.api.cache;

import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;

/**
 * The operator the store identification found for this session; null when it failed.
 */
public class OperatorInfoHolder {

    public static OperatorInfoHolder instance;

    public StoreIdentificationResponseDTO operatorInfo;

    public static synchronized OperatorInfoHolder getInstance() {
        if (instance == null) {
            instance = new OperatorInfoHolder();
        }
        return instance;
    }

    public void setOperatorInfo(StoreIdentificationResponseDTO operatorInfo) {
        this.operatorInfo = operatorInfo;
    }
}
