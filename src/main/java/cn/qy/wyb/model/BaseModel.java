package cn.qy.wyb.model;

import java.io.Serializable;

/**
 * Common base of the server models.
 */
public class BaseModel implements Serializable {
}
