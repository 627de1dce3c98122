package profile;

import java.io.Serializable;
import java.util.UUID;

public class ConfigProfile implements Serializable {
    public String name;
    public String uuid;

    // Fills what an older saved profile lacks.
    public void afterLoad() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
    }
}
