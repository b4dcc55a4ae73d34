/*
 * Parses an OkHttp response body with Gson into T. The target type is taken from the Type
 * constructor argument, else from the Class argument, else from the subclass's generic argument.
 * Before the request, onStart adds the common request parameters. After parsing, a Resp whose code
 * is 104 or 107 is thrown as an exception instead of being returned.
 */
package cn.garvevel.phone.httpHelper.callback;

import android.content.Context;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;
    private Class<T> modelClass;
    public  Context context;
    public JsonCallback(Class<T> modelClass){
        this.modelClass = modelClass;
    }
    public JsonCallback(Type type){
        this.type = type;
    }
    public JsonCallback(){
    }
    public JsonCallback(Context context){
        this.context=context;
    }
    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        HttpConfig.addCommonParams(request);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body yields null rather than an error.
        if (body == null) return null;
        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());
        T value;
        if (type != null) value = gson.fromJson(jsonReader, type);
        else if (modelClass != null) value = gson.fromJson(jsonReader, modelClass);
        else {
            // Used when neither type nor modelClass was given, as with the no-arg or Context
            // constructors. For an anonymous new
            // DialogCallback<Resp<Map<String,Object>>>(ctx){...}, the generic superclass is
            // DialogCallback<Resp<Map<String,Object>>>, so index 0 is Resp<Map<String,Object>>.
            // The cast requires the direct superclass to be parameterized.
            Type superClass = getClass().getGenericSuperclass();
            Type typeArgument = ((ParameterizedType)superClass).getActualTypeArguments()[0];
            value = gson.fromJson(jsonReader, typeArgument);
        }
        if(value instanceof Resp) {
           Resp res=(Resp) value;
        	Map<String, String> map = new HashMap<>();
        	// For code 104 or 107, the code and msg are put into a map, serialized with JsonUtil
        	// and thrown as the exception message, so the request is reported as failed instead of
        	// reaching onSuccess.
        	if(res.getCode().equals("104")||res.getCode().equals("107")) {

				map.put("code", res.getCode());
				map.put("msg", res.getMsg());
				String msg = JsonUtil.toJson(map);
				throw new IllegalStateException(msg);
			}
        }
        return value;
    }

}
