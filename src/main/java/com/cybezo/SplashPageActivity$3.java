package com.cybezo;

import com.cybezo.api.AuthApi;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.SsoApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.msg.manager.MessageUnReadManager;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.storage.StorageProvider;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;

class SplashPageActivity$3
  implements ObservableOnSubscribe<Boolean>
{
  final SplashPageActivity activity;
  final Serializable loginData;

  SplashPageActivity$3(SplashPageActivity _activity, Serializable serializable)
  {
    activity = _activity;
    loginData = serializable;
  }

  @Override
  public void subscribe(ObservableEmitter<Boolean> emitter)
    throws Exception
  {
    try
    {
      DataTypes.AutoLoginResponse response = (DataTypes.AutoLoginResponse)loginData;
      final DataTypes.LoginResponse authToken = NetEngine.request(AuthApi.loginOpenApi(NetworkManager.config, response.authKey, response.clientId)).fetchSync();

      if (authToken != null) {
        if (NetworkManager.hasAuthToken())
        {
          if (NetworkManager.getAuthToken().equals(authToken.auth_token))
          {
            return;
          }

          try {
            NetEngine.request(SsoApi.logout()).fetchSync();
          }
          catch (Exception e) {
            e.printStackTrace();
          }

        }

        ImageLoaderHelper.clear();
        ((CybezoApplication)activity.getSelf().getApplication()).clearUserData();
        NetworkManager.setAuthToken(authToken.auth_token);
        SettingProvider.setAuthToken(authToken.auth_token, authToken.refresh_token, authToken.expires_at);
        final UserInfo user = NetEngine.request(UserApi.getAccountInfo()).fetchSync();
        AppDataCache.setUserInfo(user);
        AppDataCache.setEnterpriseSettings(NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync());
        MessageUnReadManager.getInstance().setUnreadCount(user.getUnread_message_count());
        StorageProvider.get("app_config").putString("login", user.isLoginByPhone() ? user.getPhone() : user.getEmail());
      }
    } catch (Exception e) {
      emitter.onError(e);
    }
    finally {
      emitter.onComplete();
    }
  }
}
