package com.zenrivio.droidkit.model.media.photo;

import com.zenrivio.droidkit.model.common.BaseModel;

/**
 * Photo routes.
 */
public class PhotoModel extends BaseModel {
}
