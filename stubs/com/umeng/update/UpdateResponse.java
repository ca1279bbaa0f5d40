// Stand-in for Umeng update's answer (com.umeng.update; a service, not served). Never made here:
// the stand-in update check always answers "no update".
package com.umeng.update;

public class UpdateResponse {
}
