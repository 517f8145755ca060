package app.detector;

import ab.ProcessingException;

import fb.CoreResult;
import fb.UiFragment;

import hb.DetectionRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.ServiceConfiguration;

final class JsonResponseHandler extends CoreResponseHandler implements RequestFactory {
    @Override
    public final CoreResult create(DetectionRequest detector, ServiceConfiguration configuration) {
        String data;
        try {
            data = CoreExecutor.execute(detector, configuration);
        } catch (ProcessingException e) {
            return new UiFragment()
                    .setError(e)
                    .build();
        }

        return ResultFactory.create(detector, parseCoreResponse(data));
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        Exception exception = null;
        JSONArray items = object.optJSONArray("results");

        if (items == null)
            exception = new CoreException(11);

        int code = object.optInt("code");
        if (code != 0)
            exception = new CoreException(ErrorCodeMapper.map(code));

        return exception;
    }
}
