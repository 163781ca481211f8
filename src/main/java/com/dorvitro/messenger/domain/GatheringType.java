/*
 * Lists kinds of gathered content: links, all files, or a media type.
 */
package com.dorvitro.messenger.domain;

public enum GatheringType {
  Link, AllFiles, Image, Video, Document
}
