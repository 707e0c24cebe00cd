package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.os.Build;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.dao.User;

import java.util.Collection;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class should encapsulate all operations against Auth API routes
 */
public class RaveAuthRESTAPI extends RaveCoreSupport {
	
    private static final String TAG = "RaveAuthRESTAPI";

	public interface AuthUserListener {

		/**
		 * Receive the result of an {@link RaveAuthRESTAPI auth} call.  Either user or exception will be non-nil.
		 *
		 * @param user
		 * @param exception
		 */
		public void onComplete(User user, RaveException exception);
		
	}	
	
	public interface AuthSidListener {
		
		/**
		 * Receive the result of an {@link RaveAuthRESTAPI auth} call.  Either sid or exception will be non-nil.
		 *
		 * @param sid
		 * @param exception
		 */
		public void onComplete(String sid, RaveException exception);
	}
	
	/**
	 * On success, user, changeSet and connectState come from the response and exception is null.
	 * On failure, the first three are all null.
	 */
	public interface AuthConnectStateListener {
		
	    /**
	     * 
	     * @param user
	     * @param changeSet
	     * @param connectState
	     * @param exception
	     */
	    public void onComplete(
	            User user, 
	            Collection<String> changeSet, 
	            RaveConnectPlugin.ConnectState connectState, 
	            RaveException exception);
	}

	public interface AuthMergeListener {
	    /**
	     * Receive the result of an {@link RaveAuthRESTAPI#mergeAccountWith(String, String, co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI.AuthMergeListener)} call.
	     * Either mergedUUID or exception will be non-null (but not both)
	     * @param mergedUUID - mergeUUID will be the user's raveId 
	     * @param exception - exception that may have occurred
	     */
	    public void onComplete(String mergedUUID, RaveException exception);
	}

    /**
     * @param context
     */
    public RaveAuthRESTAPI(final Context context) {
        super(context);
    }

	
    /**
     * Register a user, using the passed-in UUID
     * @param uuid (optional): String
     * @param username (optional): String consisting of characters [A-Za-z0-9][A-Za-z0-9._-]+ ('@' is prohibited in username)
     * @param birthdate (optional): String
     * @param email (optional): String in the format [A-Za-z0-9._-]+@[A-Za-z0-9_-]+\\.[A-Za-z0-9._-]+)\\b email Address
     * @param display_name (optional): Name shown publicly as the user's "handle"
	 * @param name
	 * @param gender
	 * @param listener
     */
	public void register(
			String uuid, 
			String username,
			String birthdate, 
            String email,
            String display_name,
            String name,
            String gender,
            final AuthUserListener listener) {

		// The checks run in order and stop at the first failure, so the listener gets at most one
		// validation error and no request is sent. Username must be 3 to 64 characters, while
		// display_name and name may be 0 to 255.
		RaveException exception = null;
		
		exception = validateStringLength("username",
				username,
				3,
				64);
		if (exception != null) {
			listener.onComplete(null, exception);
			return;
		}

		exception = validateStringLength("display_name",
				display_name,
				0,
				255);
		if (exception != null) {
			listener.onComplete(null, exception);
			return;
		}

		exception = validateStringLength("name",
				name,
				0,
				255);
		if (exception != null) {
			listener.onComplete(null, exception);
			return;
		}
		
	    JSONObject json = new JSONObject();
	    try {
			// Every request body carries the configured application id under app.uuid.
			json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
		    JSONObject user = new JSONObject();
		    // putOpt skips null values, so optional fields left null are absent from the body
		    // rather than sent as JSON null.
		    user.putOpt("uuid", uuid);
		    user.putOpt("username", username);
		    user.putOpt("birthdate", birthdate);
		    user.putOpt("email", email);
		    user.putOpt("display_name", display_name);
	        user.putOpt("name", name);
	        user.putOpt("gender", gender);
	        json.put("user", user);
            JSONObject device = new JSONObject();
            device.put("identifier", MidaLor.getDeviceId());
            // The device model is sent as the device name alongside the device id.
            device.put("name", Build.MODEL);
            json.put("device", device);
	    } catch (JSONException e) {
	        listener.onComplete(null, new RaveException(e));
	        return;
	    }
	    // JSON failures above are reported before any request is queued.
	    Request.Builder request = getServerGateway().createJSONPOSTRequest("/auth/register", json);
	    
	    getServerGateway().queueRequest(request, (response, error) -> {
            if (error == null) {
                try {
                	// The whole response is parsed as the user here, whereas plugin registration
                	// parses its "user" sub-object.
                	listener.onComplete(parseUser(new User(), response).user, null);
                } catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, error);
            }
		});
	}

	/**
	 * Registers an anonymous user with Rave.<br/>
	 * This is used when the user does not want to use any third party
	 * providers in order to connect.
     * @param uuid A UUID string used to directly create an account.
     * @param listener Will be either presented with a valid user or an error on request failure.
	 */
	public void registerAnonymous(String uuid, final AuthUserListener listener) {
	    // This uses the same endpoint as register, but the user object carries only the uuid. A
	    // null uuid leaves it empty.
	    JSONObject json = new JSONObject();
	    try {
			json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
		    JSONObject user = new JSONObject();
		    user.putOpt("uuid", uuid);
		    json.put("user", user);
            JSONObject device = new JSONObject();
            device.put("identifier", MidaLor.getDeviceId());
            device.put("name", Build.MODEL);
            json.put("device", device);
	    } catch (JSONException e) {
	        listener.onComplete(null, new RaveException(e));
	        return;
	    }
	    Request.Builder request = getServerGateway().createJSONPOSTRequest("/auth/register", json);
	    
	    getServerGateway().queueRequest(request, (response, exception) -> {
            if (exception == null) {
                try {
                    listener.onComplete(parseUser(new User(), response).user, null);
                } catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, exception);
            }
        });
	}

    /**
	 * Registers a user for a third party authentication source. The plugin must have
	 * a current token available.
	 *
     * @param plugin The plugin that you wish use for connecting to the user
	 * @param listener 
	 */
	public void registerUsingConnectPlugin(
			final RaveConnectPlugin plugin, 
			final AuthUserListener listener) {
		
	    // For a third-party plugin the format has no placeholder. String.format ignores the
	    // encoded auth key passed later, so the path stays "/auth/register/third_party" and the
	    // source travels in the body instead. Otherwise the key fills the %s, so key k gives
	    // "/auth/register/k".
	    String urlFormat = "/auth/register/%s";
	    String thirdPartySource = plugin.getThirdPartySource();
	    if (thirdPartySource != null) {
	        urlFormat = "/auth/register/third_party";
	    }
		
		// The token is only checked for presence and is not added to the body here. Without one,
		// the listener gets an error and no request is queued.
		Object token = plugin.getCurrentToken();
		if (token == null) {
			String error = "RaveConnectPlugin ["+plugin.getDisplayName()+"] does not have a token available";
			listener.onComplete(null, new RaveException(error));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
            // The source is sent only for third-party plugins, matching the third_party route
            // chosen above.
            if (thirdPartySource != null) {
                json.put("source", thirdPartySource);
            }
			
	        addDeepJSON(json, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
	        
            JSONObject device = new JSONObject();
            device.put("identifier", MidaLor.getDeviceId());
            device.put("name", Build.MODEL);
            json.put("device", device);
		}
		catch(JSONException e){
			listener.onComplete(null, new RaveException(e));
			return;
		}
		
	    Request.Builder request = getServerGateway().createJSONPOSTRequest(
	            String.format(urlFormat, urlEncode(plugin.getRaveAuthKey())), 
	            json);
	    
	    getServerGateway().queueRequest(request, (response, exception) -> {
            if (exception == null) {
                try {
                    // The user is read from the response's "user" object. A response without it
                    // ends in a JSONException, which is reported as a RaveException.
                    listener.onComplete(parseUser(new User(), response.getJSONObject("user")).user, null);
                }
                catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, exception);
            }
	    });
	}

    /**
     * Creates a session for a user that logged in by Rave
     * @param email (optional): String in the format [A-Za-z0-9._-]+@[A-Za-z0-9_-]+\\.[A-Za-z0-9._-]+)\\b email Address
     * @param password (optional): String
     * @param otpToken (optional): String OTP code for two-factor authentication
     * @param listener receives the sid created in server
     */
    public void createPasswordSession(
            String email,
            String password,
            String otpToken,
            final AuthSidListener listener) {

		try{
	        JSONObject emailpw = new JSONObject();
	        emailpw.put("email", email);
	        emailpw.put("password", password);
	        
	        JSONObject app = new JSONObject();
	        app.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
	        JSONObject device = new JSONObject();
	        device.put("identifier", MidaLor.getDeviceId());
	        
	        JSONObject json = new JSONObject();
	        json.put("user", emailpw);
	        json.put("app", app);
	        json.put("device", device);
			
            // The code is present only when the challenge callback retries this call with the
            // entered token.
            if(otpToken != null) {
                json.put("otp_code", otpToken);
            }
            
	        Request.Builder request = getServerGateway().createJSONPOSTRequest("auth/sessions/password", json);
	        
	        getServerGateway().queueRequest(request, (response, exception) -> {
                if (exception == null) {
                    try {
                		listener.onComplete(response.getString("sid"), null);
                    } catch (JSONException e) {
                        listener.onComplete(null, new RaveException(e));
                    }
                } else {
                	// 207: two-factor challenge required, retry with the entered token
                	if (exception.getErrorCode() == 207) {
                        // A 207 response does not reach the listener. The challenge policy asks
                        // for a code, and the callback retries this same call with it. The
                        // listener then gets the retry's outcome, so a second 207 presents the
                        // challenge again, and the listener is never called if the policy never
                        // invokes the callback.
                        RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(token -> {
                    	    // The token is stored before the retry so that later createSession
                    	    // calls also send it as otp_code. This class only sets this static
                    	    // field and never clears it.
                    	    RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = token;
                    	    createPasswordSession(email, password, token, listener);
                        });                		
                	} else {
                		listener.onComplete(null, exception);
                	}
                }
	        });
		}
		catch(JSONException e){
			// JSONException will never be thrown because all put names are non-null
		}
	}
	
    /**
     * Start a new session for the given user on the current device.
     * 
     * @param display_name
     * @param user_uuid
     * @param listener
     */
    public void createSession(String display_name, String user_uuid, final AuthSidListener listener) {
        // This delegates with the current device's id as the session device.
        createSession(display_name, user_uuid, MidaLor.getDeviceId(), listener);
    }
    
	/**
	 * Start a new session for the given user.
	 * 
	 * @param display_name
	 * @param user_uuid
	 * @param deviceId		
	 * @param listener
	 */
	public void createSession(
			String display_name, 
			String user_uuid, 
			String deviceId,
			final AuthSidListener listener) {
		
	    JSONObject json = new JSONObject();
	    try {
	        // app
	        JSONObject app = new JSONObject();
	        app.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
	        json.put("app", app);
	        
	        // user
	        JSONObject user = new JSONObject();
	        // A non-null uuid takes precedence. Only when it is null is display_name sent, and it
	        // goes under the "username" key.
	        if (user_uuid != null) {
	            user.put("uuid", user_uuid);
	        } else {
	            user.put("username", display_name);
	        }
	        json.put("user", user);
	        
	        // device
	        JSONObject device = new JSONObject();
	        // No device name is sent here, unlike the registration and plugin-session requests.
	        device.put("identifier", deviceId);
	        json.put("device", device);

            // otp_code
            if (RaveTwoFactorAuthenticationManagerImpl.lastUsedToken != null) {
                json.put("otp_code", RaveTwoFactorAuthenticationManagerImpl.lastUsedToken);
            }

        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
            return;
        } 
	    
	    Request.Builder request = getServerGateway().createJSONPOSTRequest("/auth/sessions", json);
	    
	    getServerGateway().queueRequest(request, (response, exception) -> {
            if (exception == null) {
                try {
                    listener.onComplete(response.getString("sid"), null);
                } catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, exception);
            }
	    });	    
	}
	
	/**
	 * Start a new session for the given user using an existing token. The plugin
	 * must have a current token for this request
	 * 
	 * @param plugin
     * @param otp_code 
	 * @param listener
	 */
	public void createSessionUsingConnectPlugin(final RaveConnectPlugin plugin, String otp_code, final AuthSidListener listener) {
	    
	    // This uses the same scheme as registration. Third-party plugins post to
	    // "/auth/sessions/third_party" with "source" in the body, and all others post to
	    // "/auth/sessions/<encoded auth key>".
	    String urlFormat = "/auth/sessions/%s";        
        String thirdPartySource = plugin.getThirdPartySource();
        if (thirdPartySource != null) {
            urlFormat = "/auth/sessions/third_party";
        }
            
	    // Without a current token, the listener gets an error and no request is queued.
	    Object token = plugin.getCurrentToken();
	    if (token == null) {
	        String error = "RaveConnectPlugin ["+plugin.getDisplayName()+"] does not have a token available";
	        listener.onComplete(null, new RaveException(error));
	        return;
	    }
        JSONObject json = new JSONObject();
        try {
            json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
            if (thirdPartySource != null) {
                json.put("source", thirdPartySource);
            }
            addDeepJSON(json, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            // The device object combines the current device id and the model name.
            JSONObject device = new JSONObject().put("identifier", MidaLor.getDeviceId());
            device.put("name", Build.MODEL);
            json.put("device", device);
            // The OTP code is added only when given; a null value leaves the field out.
            if(otp_code != null) {
                json.put("otp_code", otp_code);
            }
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
            return;
        }
        
        Request.Builder request = getServerGateway().createJSONPOSTRequest(
                String.format(urlFormat, urlEncode(plugin.getRaveAuthKey())), 
                json);
        
        getServerGateway().queueRequest(request, (response, exception) -> {
            if (exception == null) {
                try {
                    listener.onComplete(response.getString("sid"), null);
                } catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, exception);
            }
        }); 
	}

    /**
     * Delete an existing session for the given user.
     * 
     * @param listener
     */
    public void deleteSession(final RaveCompletionListener listener) {
        
        // The request has no body.
        Request.Builder request = getServerGateway().createJSONDELETERequest("/auth/sessions", null);
        
        getServerGateway().queueRequest(request, (json, exception) -> {
            // The listener receives the request's exception, which is null on success; the
            // response body is ignored.
            listener.onComplete(exception);
        });
    }
	
	/**
	 * Connect the current user with the plugin's account at the server
	 * 
	 * @param plugin
     * @param force Determines whether an existing account by this name is overwritten
     * @param otpToken
	 * @param listener
	 */
	public void connectViaPlugin(
	        final RaveConnectPlugin plugin,
	        final boolean force,
            /* optional */ String otpToken, 
	        final AuthConnectStateListener listener) {
        
        String path;
        JSONObject json = new JSONObject();
        try {
            // If a thirdPartySource is present on the plugin, the url uses the third_party route
            // and the source is sent in the json.
            addDeepJSON(json, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            // The force flag is always sent, whether true or false.
            json.put("force", force);
            // The OTP code is included only when supplied.
            if(otpToken != null) {
                json.put("otp_code", otpToken);
            }
            
            String thirdPartySource = plugin.getThirdPartySource();
            if (thirdPartySource != null) {
                // Third-party plugins post to "/me/third_party" with "source" in the body. All
                // others put the encoded auth key in the path, so key k gives "/me/k".
                path = String.format("/me/%1$s", "third_party");
                json.put("source", thirdPartySource);
            } else {
                path = String.format("/me/%1$s", urlEncode(plugin.getRaveAuthKey()));
            }
            
        } catch (JSONException e) {
            listener.onComplete(null, null, null, new RaveException(e));
            return;
        }
	    
	    Request.Builder request = getServerGateway().createJSONPOSTRequest(path, json);
	    getServerGateway().queueRequest(request, (response, exception) -> {
        	if (exception == null) {
                try {
                    // Both connect and disconnect responses must carry a "user" object. The plugin
                    // maps the whole response, not just the user, to its connect state.
                    UserParseResult parseResult = parseIntoCurrentUser(response.getJSONObject("user"));
                    RaveConnectPlugin.ConnectState connectMapping = plugin.mapConnectResponse(response);
                    listener.onComplete(parseResult.user, parseResult.changeSet, connectMapping, null);
                } catch (JSONException e) {
                    listener.onComplete(null, null, null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, null, null, exception);
            }
	    });
	}
	
    /**
     * Push up a disconnect command when the user sends a request to disconnect Rave and their
     * social client across the platform
     * 
     * @param plugin
     * @param listener
     */
    public void disconnectViaPlugin(
            final RaveConnectPlugin plugin, 
            final AuthConnectStateListener listener) {
        
        String path;
        String thirdPartySource = plugin.getThirdPartySource();
        if (thirdPartySource != null) {
            // Disconnect is a DELETE with no body, so the third-party source goes in the query
            // string rather than in JSON as connectViaPlugin does.
            path = String.format("/me/%1$s?source=%2$s", "third_party", urlEncode(thirdPartySource));
        } else {
            path = String.format("/me/%1$s", urlEncode(plugin.getRaveAuthKey()));
        }
        
        Request.Builder request = getServerGateway().createJSONDELETERequest(path, null);
        getServerGateway().queueRequest(request, (response, exception) -> {
            if (exception == null) {
                try {
                    UserParseResult parseResult = parseIntoCurrentUser(response.getJSONObject("user"));
                    RaveConnectPlugin.ConnectState connectMapping = plugin.mapConnectResponse(response);
                    listener.onComplete(parseResult.user, parseResult.changeSet, connectMapping, null);
                } catch (JSONException e) {
                    listener.onComplete(null, null, null, new RaveException(e));
                }
            } else {
                listener.onComplete(null, null, null, exception);
            }
        });
    }
    
    /**
     * Fetch the connect state of the plugin for the current user from /me
     * 
     * @param plugin
     * @param listener
     */
    public void fetchConnectStateOf(
            final RaveConnectPlugin plugin, 
            final AuthConnectStateListener listener) {
        
        boolean queryParamAdded = false;
        String path;
        String thirdPartySource = plugin.getThirdPartySource();
        // A third-party plugin is looked up by source through the query string. Any other plugin
        // is looked up by its encoded auth key in the path.
        if (thirdPartySource != null) {
            path = String.format("/me/%1$s?source=%2$s", "third_party", urlEncode(thirdPartySource));
            queryParamAdded = true;
        } else {
            path = String.format("/me/%1$s", urlEncode(plugin.getRaveAuthKey()));
        }
        
        // Protect the plugin from a logout operation in the gap between where
        // it decides to get the state and the time the response is returned 
        // and processed. Since we are already forming the parameters for the GET
        // request, including the uid is 'free'.
        String uid = plugin.getCurrentUid();
        if (uid != null) {
            // This joins expected_uid onto the query string with "&" if the source parameter
            // already opened it, and with "?" otherwise. For example, source x and uid 42 give
            // "/me/third_party?source=x&expected_uid=42", while a plain key k gives
            // "/me/k?expected_uid=42".
            path += queryParamAdded ? "&" : "?";
            path += "expected_uid=" + urlEncode(uid);
        }
        
        Request.Builder request = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(request, (json, exception) -> {

            RaveException error = null;
            
            if (exception == null) {
                try {
                    UserParseResult parseResult = parseIntoCurrentUser(json.getJSONObject("user"));
                    RaveConnectPlugin.ConnectState connectMapping = plugin.mapConnectResponse(json);
                    listener.onComplete(parseResult.user, parseResult.changeSet, connectMapping, null);
                }  catch (JSONException e) {
                    error = new RaveException(e);
                }
            } else {
                error = exception;
            }
            // The error path runs only when the success callback was not reached, so the listener
            // is called exactly once per response.
            if (error != null) {
                listener.onComplete(null, null, null, error);
            }
        });
    }

    /**
     * Merges the current user with an existing Rave 'Password' account.
     *  
     * @param email
     * @param password
     * @param otpToken
     * @param listener receives the merged user's uuid
     */
    public void mergePasswordAccountWith(
            String email,
            String password,
            /* optional */ String otpToken,
    		final AuthMergeListener listener){
    	
		// A failure while building the body reaches the listener as a RaveException, and no
		// request is queued.
		try {
			JSONObject json = new JSONObject();
			
	    	// Email and password are nested under the "password" key.
	    	HashMap<String, Object> dict = new HashMap<String, Object>();
	    	dict.put("password", password);
	    	dict.put("email", email);
	    	addDeepJSON(json, "password", dict);
	    	
            // The OTP code is optional and omitted when null.
            if(otpToken != null) {
                json.put("otp_code", otpToken);
            }
	    	
	        Request.Builder request = getServerGateway().createJSONPOSTRequest("/me/merge", json);
	        
	        getServerGateway().queueRequest(request, (response, exception) -> {
                if (exception == null) {
                    try {
                    	listener.onComplete(response.getJSONObject("user").getString("uuid"), null);
                    } catch (JSONException e) {
                        listener.onComplete(null, new RaveException(e));
                    }
                } else {
                    listener.onComplete(null, exception);
                }
	        });
		} catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /**
     * Used to connect an existing Rave social graph with an
     * existing third party account.
     *
     * @param plugin the plugin whose account is merged
     * @param otpToken
     * @param listener receives the merged user's uuid
     */
    public void mergeAccountWith(
    		final RaveConnectPlugin plugin, 
            /* optional */ String otpToken,
    		final AuthMergeListener listener) {
    	
        try {
            JSONObject json = new JSONObject();
            // A plugin whose auth key is "password" does not send its own dictionary. It merges by
            // the current Rave user's id and this device, nested under "rave".
            if ("password".equals(plugin.getRaveAuthKey())) {
                HashMap<String, Object> payload = new HashMap<String, Object>();
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("uuid", MidaLor.getCurrentUser().getRaveId());
                HashMap<String, Object> device = new HashMap<String, Object>();
                device.put("identifier", MidaLor.getDeviceId());
                payload.put("user", user);
                payload.put("device", device);
                addDeepJSON(json, "rave", payload);
            } else {
                addDeepJSON(json, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            }
            if(otpToken != null) {
                json.put("otp_code", otpToken);
            }
        
    	
	        Request.Builder request = getServerGateway().createJSONPOSTRequest("/me/merge", json);
	        
	        getServerGateway().queueRequest(request, (response, exception) -> {
                if (exception == null) {
                    try {
                    	// The listener gets the merged account's uuid from the response's "user"
                    	// object.
                    	listener.onComplete(response.getJSONObject("user").getString("uuid"), null);
                    } catch (JSONException e) {
                        listener.onComplete(null, new RaveException(e));
                    }
                } else {
                    listener.onComplete(null, exception);
                }
	        });
		} catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }
    
    /**
     * This merges without an explicit session id, so no Sid header is added.
     */
    public void mergeAccountWith(
          String uuid, 
          String deviceId,
          final AuthMergeListener listener) {
        
        mergeAccountWith(uuid, deviceId, null, listener);
    }
    
    /**
     * This merges the account identified by uuid and device id into the current user. When
     * primarySid is non-null, it is sent as the Sid header of this request.
     */
    public void mergeAccountWith(
            String uuid, 
            String deviceId,
            String primarySid,
            final AuthMergeListener listener) {
        
        try {
            JSONObject json = new JSONObject();
            JSONObject raveRoot = new JSONObject();
            json.put("rave", raveRoot);
            // The body has the shape {"rave":{"user":{"uuid":...},"device":{"identifier":...}}}.
            raveRoot.put("user", new JSONObject().put("uuid", uuid));
            raveRoot.put("device", new JSONObject().put("identifier", deviceId));
            Request.Builder request = getServerGateway().createJSONPOSTRequest("/me/merge", json);
            if (primarySid != null) {
                request.header("Sid", primarySid);
            }
            getServerGateway().queueRequest(request, (response, exception) -> {
                if (exception == null) {
                    try {
                        listener.onComplete(response.getJSONObject("user").getString("uuid"), null);
                    } catch (JSONException e) {
                        listener.onComplete(null, new RaveException(e));
                    }
                } else {
                    listener.onComplete(null, exception);
                }
            });
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }
    
    
	/**
	 * This registers the given device id for the current user under the name "Android <model>".
	 */
	public void registerDeviceId(String deviceId, final RaveCompletionListener listener) {
		
		try {
			JSONObject device = new JSONObject();
			
			JSONObject deviceTop = new JSONObject();
			
			deviceTop.put("identifier", deviceId);
			// A null model yields "Android " rather than "Android null".
			deviceTop.put("name", "Android "+(Build.MODEL == null ? "": Build.MODEL));
						
			device.put("device", deviceTop);		
			
	        Request.Builder request = getServerGateway().createJSONPOSTRequest("/me/device", device);	        
	        getServerGateway().queueRequest(request, (response, exception) -> {
	        	// Codes 205 and 449 complete like success, with a null exception. Any other error
	        	// is passed to the listener.
	        	if ((exception == null) || (exception.getErrorCode() == 205) || (exception.getErrorCode() == 449)) {
	        		// registered okay. Error codes 205 and 449 are treated as success too.
	        		
	        		// we don't do anything with the response
	        		listener.onComplete(null);
	        	} else {
	        		listener.onComplete(exception);
	        	}
	        });
		} catch (JSONException e) {
            listener.onComplete(new RaveException(e));
        }
	}

}
