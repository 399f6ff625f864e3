/*
 * Records one third-party account link and tests whether it is an active binding for a given
 * provider. type is compared with ThirdPartyFlag ordinals and status with BindingStatus ordinals.
 * The order of both enums' constants therefore fixes what the stored numbers mean.
 */
package com.telvovex.data;

import com.telvovex.data.common.ThirdPartyFlag;

import java.io.Serializable;

public class IdentityBindingInfoData implements Serializable {
  private static final long serialVersionUID = -2133708608933836844L;
  
  public static enum BindingStatus {NO_BINDING, BINDING, UNBINDING};

  public String id;
  public int type;
  public int status;
  
  public boolean isBindingSina() {
    return type == ThirdPartyFlag.SINA_WEIBO.ordinal() && status == BindingStatus.BINDING.ordinal();
  }
  
  public boolean isBindingQQ() {
    return type == ThirdPartyFlag.QQ.ordinal() && status == BindingStatus.BINDING.ordinal();
  }
  
  public boolean isBindingTaobao() {
    return type == ThirdPartyFlag.TAOBAO.ordinal() && status == BindingStatus.BINDING.ordinal();
  }
}
