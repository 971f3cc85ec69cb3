/*
 * Three-state result of a platform approval check; CpuPlatform starts at UNCHECKED.
 */
package com.sysalix.trepn.cpu;

public enum ApprovalState
{ UNCHECKED,  APPROVED,  UNAPPROVED;
}
