package app.location2;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.ui.Presenter;

import app.security.SecurityUtils;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;

import java.security.SecureRandom;

public class FindLocationPresenter implements Presenter {

	public RxEventBus eventBus;
	public ApiRepository repository;
	public FindLocationView view;

	public FindLocationPresenter(FindLocationView view) {
		this.view = view;
		this.eventBus = RxEventBus.getInstance();
		this.repository = ApiRepository.getInstance();
	}

	@Override
	public void register() {

	}

	@Override
	public void bindView() {

	}

	/**
	 * Expects one of phone and email. A non-null phone is used; otherwise the email is sent, and
	 * the other field goes out empty.
	 */
	public void searchContact(String phone, String email) {
		// Code 100 is shared with true before the request and with false after each reply.
		eventBus.share(100, true);
		((FindLocationFragment) view).setLoading(false);
		String profileId = PreferencesData.getProfileId();
		String hash = SecurityUtils.getHashPassword(profileId, "YOUR_API_SECRET");
		// 10-character key sent to the contact together with the request
		StringBuilder secretKey = new StringBuilder();
		SecureRandom random = new SecureRandom();
		// Ten picks from 36 symbols give 36^10 keys, about 3.7e15.
		for (int i = 0; i < 10; i++) {
			char c = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(random.nextInt(36));
			secretKey.append(c);
		}

		if (phone != null) {
			// A String copy of the key for the lambda, holding the same key that was sent.
			String finalSecretKey = secretKey.toString();
			repository.getUserLocationByName(profileId, "", secretKey.toString(), hash, "", phone)
					.onErrorReturn(FindLocationPresenter::failed)
					.subscribe(response -> {
						// On success, the same key goes to the contact. A failed response only
						// ends the loading event.
						// Not only: a failed response, or a request that failed on its way, also
						// gives the find button back.
						// Once the screen is left, the view sends the key no more.
						if (!response.isSuccess()) ((FindLocationFragment) view).setLoading(true);
						if (response.isSuccess())
							((FindLocationFragment) view).showMessageDialog(phone, finalSecretKey);
						eventBus.share(100, false);
					});
		} else {
			String finalSecretKey = secretKey.toString();
			repository.getUserLocationByName(profileId, "", secretKey.toString(), hash, email, "")
					.onErrorReturn(FindLocationPresenter::failed)
					.subscribe(response -> {
						// As above: a failure gives the find button back.
						if (!response.isSuccess()) ((FindLocationFragment) view).setLoading(true);
						if (response.isSuccess())
							((FindLocationFragment) view).showInfoDialog(email, finalSecretKey);
						eventBus.share(100, false);
					});
		}
	}

	/** A request that did not reach the server or its answer, as a failed response. */
	public static BaseResponse failed(Throwable error) {
		BaseResponse response = new BaseResponse();
		response.error = error.getLocalizedMessage();
		return response;
	}
}
